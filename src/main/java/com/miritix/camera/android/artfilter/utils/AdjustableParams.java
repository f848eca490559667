/*
 * Contract for filters whose intensity and saturation are set as ints but read back as floats.
 */
package com.miritix.camera.android.artfilter.utils;

public interface AdjustableParams {
  void setIntensity(int intensity);
  float getIntensity();

  void setSaturation(int saturation);
  float getSaturation();
}
