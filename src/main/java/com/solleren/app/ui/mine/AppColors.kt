/*
 * Exposes twelve colours under AppColors, each taken from the MineColors entry of the same name
 * when the object first initialises.
 */
package com.solleren.app.ui.mine

import androidx.compose.ui.graphics.Color

/**
 * Names mapped onto MineColors entries; change the palette in MineColors rather
 * than here.
 */
object AppColors {
    /**
     * Each val has a backing field holding the value read at initialisation; it is not a getter
     * that rereads MineColors.
     */
    val Primary: Color = MineColors.Primary
    val Background: Color = MineColors.Background
    val Surface: Color = MineColors.Surface
    val SurfaceDark: Color = MineColors.SurfaceDark
    val SurfaceLight: Color = MineColors.SurfaceLight
    val TextPrimary: Color = MineColors.TextPrimary
    val TextSecondary: Color = MineColors.TextSecondary
    val Disabled: Color = MineColors.Disabled
    val Success: Color = MineColors.Success
    val Error: Color = MineColors.Error
    val Warning: Color = MineColors.Warning
    val Info: Color = MineColors.Info
}
