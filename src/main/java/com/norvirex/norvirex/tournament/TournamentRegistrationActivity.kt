package com.norvirex.norvirex.tournament

import com.norvirex.norvirex.BaseActivity

/** Tournament registration is not in this checkout: the shortest screen that opens, titled by the manifest. */
class TournamentRegistrationActivity : BaseActivity()
