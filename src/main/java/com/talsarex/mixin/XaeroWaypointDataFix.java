package com.talsarex.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Pseudo lets this load even when the Xaero class is absent; remap is off because the target is
 * named directly.
 */
@Pseudo
@Mixin(targets = "xaero/common/minimap/waypoints/Waypoint", remap = false)
public class XaeroWaypointDataFix {

    // Removes dot prefixes from Xaero waypoint names
    @Inject(method = "getLocalizedName", at = @At("RETURN"), cancellable = true, remap = false)
    private void stripLeadingDotFromWaypointLabels(CallbackInfoReturnable<String> info) {
        String originalText = info.getReturnValue();
        if (originalText != null && originalText.contains(".")) {
            // Only one leading dot is removed, so "..Home" becomes ".Home" and later dots stay.
            // Without a leading dot, every dot before word characters is dropped, so
            // "Base.Home" becomes "BaseHome".
            if (originalText.startsWith(".")) {
                info.setReturnValue(originalText.substring(1));
            } else {
                // Drop any dot that directly precedes a word
                info.setReturnValue(originalText.replaceAll("\\.(\\w+)", "$1"));
            }
        }
    }
}
