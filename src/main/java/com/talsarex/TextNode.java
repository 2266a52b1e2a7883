/*
 * One styled run of chat text, with a fixed style and text that can be replaced.
 */
package com.talsarex;

import net.minecraft.class_2583;

public class TextNode {
    public final class_2583 style;
    public String text;

    public TextNode(class_2583 style, String text) {
        this.style = style;
        this.text = text;
    }
}
