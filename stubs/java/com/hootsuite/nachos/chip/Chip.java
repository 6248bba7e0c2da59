// Stand-in for Nachos (jcenter only, not served here): one chip of a NachoTextView.
package com.hootsuite.nachos.chip;

public interface Chip {
    CharSequence getText();
}
