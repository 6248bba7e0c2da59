package com.norvirex.norvirex.tournament

import com.norvirex.norvirex.BaseActivity

/** The app's gallery of logos and banners is not in this checkout: the shortest screen that opens, titled by the manifest. */
class SelectTournamentGalleryKt : BaseActivity()
