// A stand-in for the AdMob SDK's Ad, used because no registry serves that SDK and ads are not
// rebuilt here: it shows nothing and sends nothing.
package com.google.ads;

/**
 * An ad, as its listener is told of it.
 */
public interface Ad {
}
