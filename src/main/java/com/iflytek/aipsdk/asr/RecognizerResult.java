/*
 * Parcelable wrapper around one recognition result string, written to a Parcel and rebuilt from it
 * through the static CREATOR.
 */
package com.iflytek.aipsdk.asr;

import android.os.Parcel;
import android.os.Parcelable;

public class RecognizerResult implements Parcelable {
   private String mResult;
   public static final Creator<RecognizerResult> CREATOR = new RecognizerResultCreator();

   public String getResultString() {
      return this.mResult;
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.mResult);
   }

   /**
    * A null argument leaves the result as the empty string, so objects built this way never return
    * null from getResultString.
    */
   public RecognizerResult(String result) {
      this.mResult = "";
      if(result != null) {
         this.mResult = result;
      }

   }

   public RecognizerResult(Parcel parcel) {
      this.mResult = "";
      // readString can yield null, which replaces the empty default set on the line above.
      this.mResult = parcel.readString();
   }
}
