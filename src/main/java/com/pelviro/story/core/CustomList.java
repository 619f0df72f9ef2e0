/*
 * Holds a set of items that can be walked with forEach while the callback adds or removes items.
 * Outside a walk, add and remove change the set at once; during one they go to pending sets that
 * forEach merges afterwards, so the walk runs over a snapshot.
 */
package com.pelviro.story.core;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;

public class CustomList<T> {

  private HashSet<T> list;
  private HashSet<T> toAdd;
  private HashSet<T> toDel;
  private boolean _inEmit = false;

  public CustomList() {
    list = new HashSet<>();
    toAdd = new HashSet<>();
    toDel = new HashSet<>();
  }

  public void clear() {
    list.clear();
    toAdd.clear();
    toDel.clear();
    _inEmit = false;
  }

  public void add(T data) {
    if (_inEmit) {
      // Adding during a walk cancels a pending removal of the same item, and remove does the
      // reverse, so the last call wins.
      toDel.remove(data);
      toAdd.add(data);
    } else {
      list.add(data);
    }
  }

  public void remove(T data) {
    if (_inEmit) {
      toAdd.remove(data);
      toDel.add(data);
    } else {
      list.remove(data);
    }
  }

  public void forEach(Func<T> func) {
    _inEmit = true;
    for(T data: new ArrayList<>(list)){
      func.onCall(data);
    }
    _inEmit = false;

    list.addAll(toAdd);
    list.removeAll(toDel);
    toAdd.clear();
    toDel.clear();
  }

  public boolean isEmpty() {
    return list.isEmpty();
  }

  @NonNull
  @Override
  public String toString() {
    return list.toString();
  }

  public interface Func<T> {
    void onCall(T data);
  }
}
