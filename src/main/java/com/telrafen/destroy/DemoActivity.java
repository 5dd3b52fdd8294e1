package com.telrafen.destroy;

/** The demo build's launcher: the same Activity, with is_demo true. */
public class DemoActivity extends MainActivity {
}
