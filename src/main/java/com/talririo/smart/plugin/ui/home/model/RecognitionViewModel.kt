/*
 * Keeps one value between screen events: the last picked time, empty until one is picked.
 */
package com.talririo.smart.plugin.ui.home.model

/**
 * State of the attendance rule screen: the time last picked, as "HH:mm".
 */
class RecognitionViewModel {
    var dateDes: String = ""
}
