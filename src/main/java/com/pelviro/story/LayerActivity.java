/*
 * Hosts one reflection-built CustomView layer per activity, chosen from the launching intent.
 * onCreate takes a layout id or a layer class name from the extras, but only for the protocol
 * layouts, a logged-in player or AppActivity; otherwise it closes. initWithLayer swaps the current
 * layer, and resume, pause and clear are forwarded to it.
 */
package com.pelviro.story;

import android.content.Intent;
import android.os.Bundle;

import com.pelviro.story.core.UI;
import com.pelviro.story.data.PlayerInfo;
import com.pelviro.story.view.BaseActivity;
import com.pelviro.story.view.CustomView;

import java.lang.reflect.Constructor;

public class LayerActivity extends BaseActivity {
    
    private CustomView _layer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = this.getIntent();
        int layout = intent.getIntExtra("layout", 0);
        
        boolean login = PlayerInfo.getInstance().isLogin();
        // Protocol layouts pass without login so they can be read first; AppActivity passes
        // regardless and runs its own login.
        if ((layout == R.layout.qjkjstory_story_protocol_xy || layout == R.layout.qjkjstory_story_protocol_ys) || login || this instanceof AppActivity) {
            if (layout != 0) {
                this.init(layout);
            }
            else {
                String className = intent.getStringExtra("layer");
                if (className == null || className.isEmpty()) {
                    // AppActivity started without extras keeps running and sets its own content;
                    // other activities close.
                    if (!(this instanceof AppActivity)) {
                        this.backClose();
                    }
                    return;
                }
                
                try {
                    Bundle data = intent.getExtras();
                    // All extras, including the layer name, go to the layer's setup; a bad class
                    // name is only logged, leaving the activity without content.
                    this.initWithLayer(Class.forName(className), data);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 还没登陆
            this.backClose();
        }
    }
    
    public void initWithLayer(Class cls) {
        this.initWithLayer(cls, null);
    }
    
    public void initWithLayer(Class cls, Bundle data) {
        try {
            // The layer class needs a public constructor taking BaseActivity; the new layer is
            // built before the old one is cleared, so a failed construction leaves the current
            // layer in place.
            Constructor ctr = cls.getConstructor(BaseActivity.class);
            CustomView layer = (CustomView)ctr.newInstance(this);
            
            this.clearLayer();
            _layer = layer;
            if (data != null) {
                layer.setup(data);
            }
            
            this.setContentView(layer);
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (_layer != null) {
            _layer.onResume();
        }
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (_layer != null) {
            _layer.onPause();
        }
        
    }
    
    private void clearLayer() {
        if (_layer != null) {
            _layer.onDetached();
            UI.closeLayer(_layer.getClass());
            _layer = null;
        }
    }
    
    @Override
    protected void onClear() {
        this.clearLayer();
        
        super.onClear();
    }
    
}
