/*
 * Loads a contact's photo off the main thread and puts it into the given ImageView when it
 * arrives.
 */
package com.zalvitia.isyblock.background.background_services;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.zalvitia.isyblock.background.utils.ContactImageUtil;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;

public class LoadFullImageAsyncTask extends AsyncTask<Object,Void,Bitmap>{
   private ImageView imageView;
   private Context context;

   public LoadFullImageAsyncTask(Context context, ImageView imageView){
      this.context = context;
      this.imageView = imageView;
   }
   @Override
   protected Bitmap doInBackground(Object...o) {
      Contact contact = (Contact) o[0];
      // o[0] is the Contact and the optional o[1] is an int avatar size that defaults to 300. The
      // photo is requested at three times that size, so 300 gives 900.
      int avatarSize = o.length > 1 ? (int) o[1] : 300;
      Log.d("NewIsyBlock", "LoadImageAsyncTask: Load image... " + contact.toString());
      if (isCancelled()) {
         return null;
      }
      return ContactImageUtil.loadContactPhotoThumbnail(context, contact.getPhoto(), avatarSize * 3);
   }

   @Override
   public void onPostExecute(Bitmap bitmap){
      super.onPostExecute(bitmap);
      // A null result, from cancellation or a failed load, leaves the view's current image
      // unchanged.
      if(bitmap==null)return;
      imageView.setImageBitmap(bitmap);
   }
}
