/*
 * Stand-in for the Colorful theme library: something that adds its rules to a theme builder and is told
 * when the day/night mode changes.
 */
package com.simple.colorful;

import com.simple.colorful.a.a_2;

public interface c {
    a_2 b(a_2 builder);

    void NY();
}
