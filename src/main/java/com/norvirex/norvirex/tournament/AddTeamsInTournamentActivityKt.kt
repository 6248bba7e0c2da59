package com.norvirex.norvirex.tournament

import com.norvirex.norvirex.BaseActivity

/** Adding teams to a tournament is not in this checkout: the shortest screen that opens, titled by the manifest. */
class AddTeamsInTournamentActivityKt : BaseActivity()
