/*
 * States passed to ad load callbacks: an ad loaded, or none shown.
 */
package com.talririo.ad

enum class ADState {
    Loaded,
    Dismiss,
}
