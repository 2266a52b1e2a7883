// Stand-in for Minecraft's Formatting (class_124), with just the colours the mod uses.
package net.minecraft;

public enum class_124 {
    field_1060(0x55FF55), // GREEN
    field_1061(0xFF5555), // RED
    field_1063(0x555555), // DARK_GRAY
    field_1065(0xFFAA00), // GOLD
    field_1068(0xFFFFFF); // WHITE

    final int rgb;

    class_124(int rgb) {
        this.rgb = rgb;
    }
}
