/*
 * Stand-in for the Colorful theme library: a list adapter whose rows follow the day/night mode. A setter
 * (setter.k) hands itself to the adapter when the mode changes, before the rows are bound again.
 */
package com.simple.colorful;

import com.simple.colorful.setter.k;

public interface b {
    void applyColorful(k setter);
}
