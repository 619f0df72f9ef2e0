/*
 * A single shared wrapper around one MediaPlayer that plays one audio source at a time, keeps its
 * own State next to the player's, and holds music-stream audio focus while playing. init must run
 * first; until then, and after release, most calls return without effect. Playback starts
 * synchronously from a URL or asset descriptor, or asynchronously, where onPrepared starts the
 * player only if no pause arrived in between. A URL list advances item by item from onCompletion,
 * and when playback ends the registered CompleteFunc listeners get the clip's tag. Losing focus
 * pauses playback, and giving up focus emits a FocusLoss event.
 */
package com.pelviro.story.manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.pelviro.story.core.CustomList;
import com.pelviro.story.core.Events;

public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{
    /**
     * Prepare means an async prepare is pending; Pause also covers a pause requested before
     * preparation finished, which resume turns back into Prepare.
     */
    public enum State {Stop,Play,Pause,Prepare,Complete}
    private static String TAG = "AudioPlayer";
    private MediaPlayer player;
    private State _state = State.Stop;
    private String _url;
    private String _tag;
    /**
     * Start offset for async playback, applied in onPrepared; getPlayTime also measures from it.
     * Only playAsync and setCurrentTime while preparing change it.
     */
    private int _seek = 0;
    private float _vol = 1.0f;
    /**
     * True once the player holds a prepared source; replay, resume, getCurrentTime and
     * getTotalTime all depend on it before touching the player.
     */
    private boolean _prepared = false;
    /**
     * Mirrors whether focus is held, so focusAudio and releaseFocus skip redundant requests and
     * abandons.
     */
    private boolean _focus = false;
    private boolean _init = false;
    /**
     * Completion listeners; created in init, so adding or removing before init is ignored.
     */
    private CustomList<CompleteFunc> list;
    private AudioManager audioManager;
    /**
     * Any kind of focus loss gives up focus, which emits FocusLoss, and then pauses; pause only
     * acts in Play or Prepare.
     */
    private AudioManager.OnAudioFocusChangeListener _audioListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    _focus = true;//获取焦点
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: //失去焦点
                    Log.d("AUDIO", "================focus los=============");
                    releaseFocus();
                    pause();//暂停
                    break;
            }
        }
    };
    /**
     * Playlist set by the array form of playAsync and cleared by stop; onCompletion walks it using
     * _idx.
     */
    public String[] _urlList;
    /**
     * Index in _urlList of the item now playing; it equals the list length once the last item has
     * completed.
     */
    private int _idx;

    public String getUrl(){
        return _url;
    }

    public String getTag() {
        return _tag;
    }

    public boolean isFocused() {return _focus;}

    /**
     * The holder class is initialised on the first getInstance call, which gives lazy creation
     * under the JVM's class-initialisation guarantees.
     */
    private static class SingletonHolder{
        private static AudioPlayer instance = new AudioPlayer();
    }

    public static AudioPlayer getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * A repeat call is ignored until release clears _init. The context is used only to fetch the
     * AudioManager.
     */
    public void init(Context context) {
        if (_init) return;
        list = new CustomList<>();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        _init = true;
    }

    /**
     * Playback does not depend on the result: when the request is refused, _focus stays false and
     * the play methods continue anyway.
     */
    public void focusAudio(){
        if (_focus || audioManager == null) return;
        try {
            int result = audioManager.requestAudioFocus(_audioListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                _focus = true;
                Log.d(TAG,"requestAudioFocus succeed");
            } else{
                Log.e(TAG,"requestAudioFocus failed!");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The event is emitted only when focus was actually held, because of the early return.
     */
    public void releaseFocus() {
        if (!_focus || audioManager == null) return;
        _focus = false;
        audioManager.abandonAudioFocus(_audioListener);
        Events.getInstance().emit(Events.Event.FocusLoss, null);
    }

    /**
     * Stops only a playing player; any exception from the player's current state is swallowed, and
     * callers follow with reset anyway.
     */
    private void _checkStop(){
        try {
            if (player.isPlaying()) {
                player.stop();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Synchronous playback from an asset descriptor, playing only the descriptor's offset and
     * length range. Focus, url and tag are recorded before the player is touched, so they stay set
     * even if preparing fails.
     */
    public void playAssets(AssetFileDescriptor fd, String url, String voiceTag, int seekTo){
        if (!_init) return;
        focusAudio();
        _url = url;
        _tag = voiceTag;
        _state = State.Play;
        _checkStop();
        try {
            player.reset();
            player.setDataSource(fd.getFileDescriptor(),
                    fd.getStartOffset(), fd.getLength());
            // prepare blocks the calling thread until the source is ready; any failure sends
            // control to the catch, which drops back to Stop.
            player.prepare();
            player.setVolume(_vol, _vol);
            player.start();
            // The seek comes after start, so playback begins and then jumps to seekTo.
            player.seekTo(seekTo);
            _prepared = true;
        } catch(Exception e){
            e.printStackTrace();
            _state = State.Stop;
            _prepared = false;
        }
    }

    /**
     * Same flow as playAssets, but the source is a URL or path; _seek is not updated here.
     */
    public void play(String url, String voiceTag, int seekTo){
        if (!_init) return;
        focusAudio();
        _url = url;
        _tag = voiceTag;
        _state = State.Play;
        _checkStop();
        try {
            player.reset();
            player.setDataSource(url);
            player.prepare();
            player.setVolume(_vol, _vol);
            player.start();
            player.seekTo(seekTo);
            _prepared = true;
        } catch(Exception e){
            e.printStackTrace();
            _state = State.Stop;
            _prepared = false;
        }
    }

    /**
     * Returns right after starting preparation; onPrepared later starts playback from _seek unless
     * pause moved the state out of Prepare first.
     */
    public void playAsync(String url, String voiceTag, int seekTo){
        if (!_init) return;
        focusAudio();
        _url = url;
        _tag = voiceTag;
        _seek = seekTo;
        _state = State.Prepare;
        _prepared = false;
        _checkStop();
        try {
            player.reset();
            player.setDataSource(url);
            // Volume is not set here; onPrepared applies _vol before starting.
            player.prepareAsync();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null or empty array is ignored. seekTo applies only to the first item; onCompletion starts
     * each later one at 0.
     */
    public void playAsync(String[] urls, String voiceTag, int seekTo){
        if (!_init) return;
        if (urls == null || urls.length == 0) return;
        _urlList = urls;
        _idx = 0;
        playAsync(_urlList[0], voiceTag, seekTo);
    }

    /**
     * Outside Play the value is only stored, to be applied by the next play call or onPrepared.
     */
    public void setVolume(float v){
        if (!_init) return;
        _vol = v;
        if(_state == State.Play)
            player.setVolume(v, v);
    }

    /**
     * Clearing url, tag and list makes stopByTag, replay and the playlist check in onCompletion
     * stop matching the old clip.
     */
    public void stop(){
        if (!_init) return;
        Log.d("AUDIO", "stop=======================");
        releaseFocus();
        _state = State.Stop;
        _prepared = false;
        _tag = "";
        _url = "";
        _urlList = null;
        _checkStop();
    }

    /**
     * Acts only when the tag equals the current one, so a caller cannot stop audio started under
     * another tag.
     */
    public void stopByTag(String tag){
        if (tag == null || !tag.equals(_tag)) return;
        stop();
    }

    /**
     * In other states nothing changes.
     */
    public void pause(){
        if (!_init) return;
        if (_state == State.Play) {
            try {
                player.pause();
            }catch (Exception e){
                e.printStackTrace();
            }
            _state = State.Pause;
        } else {
            // Marking Pause here is what stops onPrepared from starting the player once
            // preparation finishes.
            if (_state == State.Prepare) {
                _state = State.Pause;
            }
        }
    }

    /**
     * Restarts the current prepared clip from the beginning, but only when the given tag matches
     * the one it was started with.
     */
    public void replay(String tag) {
        Log.d("AUDIO", "-----------replay-----------");
        if (!_init || !_prepared) return;
        if (_tag.equals(tag)) {
            focusAudio();
            player.start();
            player.seekTo(0);
            _state = State.Play;
        }
    }

    /**
     * Focus is given up and the AudioManager dropped even when not initialised. Resetting _init
     * lets a later init build a new player.
     */
    public void release(){
        releaseFocus();
        audioManager = null;
        if (!_init) return;
        _checkStop();
        try {
            player.release();
            player = null;
        }catch (Exception e) {
            e.printStackTrace();
        }
        _init = false;
    }

    /**
     * An unprepared source goes back to Prepare, so onPrepared will start it when preparation
     * completes.
     */
    public void resume(){
        if (!_init) return;
        if (_state == State.Pause) {
            if (_prepared) {
                _state = State.Play;
                try {
                    focusAudio();
                    player.start();
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                _state = State.Prepare;
            }
        }
    }

    public State getState(){
        return _state;
    }

    /**
     * The position is clamped to the duration. It is 0 while preparing (also when paused before
     * the player is prepared) or stopped.
     */
    public int getCurrentTime(){
        if (!_init) return 0;
        if(_prepared && _state != State.Prepare && _state != State.Stop)
            return Math.min(player.getCurrentPosition(), player.getDuration());
        return  0;
    }

    /**
     * Time played since the start offset: with _seek 5000 and position 12000 the result is 7000; a
     * position before _seek gives 0.
     */
    public int getPlayTime() {
        if (!_init) return 0;
        int maxPos = Math.max(getCurrentTime(), _seek);
        return maxPos - _seek;
    }

    /**
     * In Pause, playback resumes and then seeks (or keeps the position for onPrepared if the
     * player is still preparing). In Stop or Complete the call is ignored.
     */
    public void setCurrentTime(int position){
        if (!_init) return;
        if(_state == State.Prepare)
            _seek = position;
        else if(_state == State.Play)
            player.seekTo(position);
        else if(_state == State.Pause) {
            // resume moves Pause to Play or Prepare, so the recursive call takes one of those
            // branches and recurses only once.
            resume();
            setCurrentTime(position);
        }
    }

    public int getTotalTime(){
        // stop sets _url to an empty string, so a stopped player reports 0 here.
        if (!_init || _url == null || _url.isEmpty()) return 0;
        if(_prepared && _state != State.Prepare && _state != State.Stop)
            return player.getDuration();
        return 0;
    }

    public interface CompleteFunc{
        void onAudioComplete(String voiceTag);
    }
    /**
     * Listeners stay registered across clips; completePlay calls each one for every completed
     * playback.
     */
    public void addCompleteFunc(CompleteFunc func){
        if (!_init) return;
        list.add(func);
        Log.d("AUDIO","======addCompleteFunc==="+func + "   " + list.toString());
    }
    public void delCompleteFunc(CompleteFunc func){
        if (!_init) return;
        list.remove(func);
        Log.d("AUDIO","======delCompleteFunc==="+func + "   " + list.toString());
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d(TAG, "onBufferingUpdate=======================");
    }

    /**
     * _prepared is set and StartPlay is emitted even while paused. The state check decides whether
     * to start; a player that does not start is still moved to _seek, so resume plays from there.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared=======================");
        _prepared = true;
        Events.getInstance().emit(Events.Event.StartPlay, _url);
        if (_state == State.Prepare) {
            focusAudio();
            _state = State.Play;
            // The async path sets the volume here because playAsync skipped it.
            player.setVolume(_vol, _vol);
            mp.start();
        }
        // Also runs for a paused player, so resume starts from _seek.
        mp.seekTo(_seek);
    }

    /**
     * Sets Complete before notifying, so listeners that read getState see it.
     */
    private void completePlay() {
        _state = State.Complete;
        list.forEach(new CustomList.Func<CompleteFunc>() {
            @Override
            public void onCall(CompleteFunc data) {
                data.onAudioComplete(_tag);
            }
        });
        // Focus is kept while any listener is registered, so one of them can start the next clip
        // without focus being given up between clips.
        if (list.isEmpty())
            releaseFocus();
    }

    /**
     * With a list, the next item starts at 0. Complete is reached only after the last one, or when
     * the clip that ended is not the list's current item (a single url played over the list).
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion=======================");
        // Example: list [a, b] with _idx 0 and _url a moves to _idx 1 and plays b; when b ends,
        // _idx becomes 2 and completePlay runs.
        if (_urlList == null || _idx >= _urlList.length || !_urlList[_idx].equals(_url)) {
            completePlay();
            return;
        }
        _idx++;
        if (_idx >= _urlList.length) {
            completePlay();
            return;
        }
        // The next item keeps the current tag, so listeners and stopByTag treat the whole list as
        // one tagged playback.
        playAsync(_urlList[_idx], _tag, 0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError=======================");
        // Returning false tells MediaPlayer the error was not handled, so it then calls
        // onCompletion.
        _state = State.Stop;
        return false;
    }
}
