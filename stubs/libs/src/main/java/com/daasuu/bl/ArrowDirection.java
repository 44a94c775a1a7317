// Stand-in for daasuu BubbleLayout's ArrowDirection (not served): the side the bubble's arrow is on.
package com.daasuu.bl;

public enum ArrowDirection {
    LEFT, RIGHT, TOP, BOTTOM
}
