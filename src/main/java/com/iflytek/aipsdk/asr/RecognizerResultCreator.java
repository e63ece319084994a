/*
 * Parcelable creator for RecognizerResult; the two required callbacks delegate to helpers that
 * rebuild one result from a Parcel or allocate a typed array.
 */
package com.iflytek.aipsdk.asr;

import android.os.Parcel;
import android.os.Parcelable;

final class RecognizerResultCreator implements Parcelable.Creator<RecognizerResult> {
   public RecognizerResult createResult(Parcel parcel) {
      return new RecognizerResult(parcel);
   }

   public RecognizerResult[] newResultArray(int size) {
      // The new array holds size null entries.
      return new RecognizerResult[size];
   }

   @Override
   public RecognizerResult createFromParcel(Parcel parcel) {
      return createResult(parcel);
   }

   @Override
   public RecognizerResult[] newArray(int size) {
      return newResultArray(size);
   }

}
