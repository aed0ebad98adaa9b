// Stand-in for the ad SDK's pipeline stage keys that the signal graph maps stage providers by.
package com.google.android.gms.internal.ads;

public enum zzczs {
  SIGNALS,
  RENDERER
}
