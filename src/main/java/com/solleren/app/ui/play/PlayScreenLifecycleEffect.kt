package com.solleren.app.ui.play

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// Detaches the lifecycle observer when the effect leaves the composition
fun DisposableEffectScope.removeObserverOnDispose(
    lifecycleOwner: LifecycleOwner,
    observer: LifecycleEventObserver
): DisposableEffectResult = onDispose {
    // Without removal, the observer keeps getting events after this screen leaves the composition.
    lifecycleOwner.lifecycle.removeObserver(observer)
}
