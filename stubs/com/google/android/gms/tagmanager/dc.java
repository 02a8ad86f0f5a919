// Stand-in for Google Tag Manager's container holder built by a container load (obfuscated name
// com.google.android.gms.tagmanager.dc): a successful b_2 over the loaded container.
package com.google.android.gms.tagmanager;

import android.os.Looper;

public class dc extends b_2 {
    public dc(d tagManager, Looper looper, Container container, dd loader) {
        super(container);
    }
}
