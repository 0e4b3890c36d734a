package com.quaredex.app

import androidx.compose.runtime.MutableState

// 서류 “받아 보기” — 서명된 주소를 받아 다운로드로 연결해요.
internal suspend fun requestSignedDownload(
    form: AdoptionForm,
    context: android.content.Context,
    error: MutableState<String?>,
) {
    // Only a failure to get the signed URL shows an error; download failures stay inside the inner
    // runCatching.
    runCatching {
        val url = Repo.formSignedUrl(form.pdfPath)
        runCatching { enqueueDownload(context, url) }
    }.onFailure { error.value = it.friendly() }
}
