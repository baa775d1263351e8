/*
 * Merges requests that share an id: each caller registers a callback, and only the first caller
 * for an id gets a dispatcher to pass to the real request. When that dispatcher fires, it takes
 * the id's queued callbacks and puts a fresh empty list in their place. It then forwards the
 * bundle to each taken callback in registration order. Callers who register after that start a new
 * round and get a new dispatcher.
 */
package com.amazon.identity.auth.device.callback;

import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CallbackManager {
   /**
    * Pending callbacks per id, read and replaced only under this object's lock.
    */
   private final Map<String, List<Callback>> pendingCallbacks = new HashMap();

   /**
    * Queues the callback under the given id. Only the first registration for an id
    * gets a dispatching callback back; later ones return null and are notified through it.
    */
   public synchronized Callback register(String id, Callback callback) {
      List list = this.getOrCreateCallbackList(id);
      list.add(callback);
      return list.size() > 1?null:new CallbackManager.RequestCallback(id);
   }

   private synchronized List<Callback> takeCallbacks(String id) {
      List list = this.getOrCreateCallbackList(id);
      if(list.size() > 0) {
         // Replacing the list detaches the returned one, so the dispatcher can iterate it outside
         // the lock while new registrations fill a fresh list.
         this.createCallbackList(id);
      }

      return list;
   }

   private synchronized List<Callback> getOrCreateCallbackList(String id) {
      List list = (List)this.pendingCallbacks.get(id);
      return (List)(list != null?list:this.createCallbackList(id));
   }

   private synchronized List<Callback> createCallbackList(String id) {
      LinkedList list = new LinkedList();
      this.pendingCallbacks.put(id, list);
      return list;
   }

   private class RequestCallback implements Callback {
      private final String mId;

      public RequestCallback(String mId) {
         this.mId = mId;
      }

      @Override
      public void onSuccess(Bundle bundle) {
         List list = CallbackManager.this.takeCallbacks(this.mId);
         Iterator iterator = list.iterator();

         while(iterator.hasNext()) {
            Callback callback = (Callback)iterator.next();
            callback.onSuccess(bundle);
         }

         list.clear();
      }

      @Override
      public void onError(Bundle bundle) {
         List list = CallbackManager.this.takeCallbacks(this.mId);
         Iterator iterator = list.iterator();

         while(iterator.hasNext()) {
            Callback callback = (Callback)iterator.next();
            callback.onError(bundle);
         }

         list.clear();
      }
   }
}
