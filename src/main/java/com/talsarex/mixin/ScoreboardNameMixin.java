package com.talsarex.mixin;

import com.talsarex.HidePrefixClient;

import net.minecraft.class_2561;
import net.minecraft.class_268;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks class_268 so every name it formats passes through the prefix filter before display.
 */
@Mixin(class_268.class)
public class ScoreboardNameMixin {

    // Cleans player names after team formatting has been applied to them.
    @Inject(method = "method_1198", at = @At("RETURN"), cancellable = true)
    private void cleanVanillaOverheadNametagStrings(class_2561 playerDisplayName,
            CallbackInfoReturnable<class_2561> info) {
        // Injecting at RETURN means this sees the fully decorated name, not the raw input.
        class_2561 originalTextComponent = info.getReturnValue();
        // A null result is left as it is, so safeCleanComponent only ever receives non-null text.
        if (originalTextComponent != null) {
            // Apply client-side prefix filtering to the formatted name text
            info.setReturnValue(HidePrefixClient.safeCleanComponent(originalTextComponent));
        }
    }
}
