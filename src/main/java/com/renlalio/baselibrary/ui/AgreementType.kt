package com.renlalio.baselibrary.ui

/** Agreements shown by AgreementContentActivity: yinsi = privacy policy, fuwu = service agreement. */
enum class AgreementType { yinsi, fuwu }
