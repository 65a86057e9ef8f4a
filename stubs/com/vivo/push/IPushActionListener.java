// Stand-in for the vivo push SDK (a push service, not served; used only on vivo phones): the state of a push switch.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
