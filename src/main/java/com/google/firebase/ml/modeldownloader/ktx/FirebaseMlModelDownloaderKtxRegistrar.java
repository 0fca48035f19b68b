package com.google.firebase.ml.modeldownloader.ktx;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies no components of its own; the list returned is empty.
 */
public final class FirebaseMlModelDownloaderKtxRegistrar implements ComponentRegistrar {
    @Override
    @NotNull
    public List<Component<?>> getComponents() {
        return CollectionsKt.emptyList();
    }
}
