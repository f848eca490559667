/*
 * Chooses a multi-pass filter group from the static GPUImageFilter.isSupportGLExtensions flag: a
 * ThreeStageGroup built with the intensity when the flag is set, otherwise a DualStageGroup.
 */
package com.miritix.camera.android.artfilter.utils;

import android.content.Context;

import com.miritix.camera.android.artfilter.filters.common.DualStageGroup;
import com.miritix.camera.android.artfilter.filters.common.MultiPassFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.ThreeStageGroup;
import com.miritix.camera.android.filter.core.GPUImageFilter;

public class GlFilterFactory {
  public static MultiPassFilterGroup createFilter(Context context, float intensity) {
    if(GPUImageFilter.isSupportGLExtensions){
      return new ThreeStageGroup(context, intensity);
    }else{
      // Only the Context reaches this fallback, so the intensity argument has no effect on this
      // path.
      return new DualStageGroup( context);
    }
  }
}
