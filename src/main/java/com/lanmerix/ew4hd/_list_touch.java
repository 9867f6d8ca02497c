/*
 * Holds one touch sample: its coordinates, action code and a clear key.
 */
package com.lanmerix.ew4hd;

class _list_touch {
     float point_x, point_y;
     int event_action, clear_key;
}
