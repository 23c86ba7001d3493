package com.ld.library.util

/** UI config of the face-verify screen (zimFacade.setCustomUIConfig): the app's blue and text colours. */
const val FACE_UI_CONFIG =
    "{\"faceConfig\":{\"bgColor\":\"#FFFFFF\",\"tipsColor\":\"#282B2F\",\"circleColor\":\"#226AFF\",\"progressColor\":\"#226AFF\"}}"
