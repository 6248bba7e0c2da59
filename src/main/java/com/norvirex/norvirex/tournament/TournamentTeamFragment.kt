package com.norvirex.norvirex.tournament

import androidx.fragment.app.Fragment

/** A tournament's teams page; the first commit only declares it (TournamentInsightsActivityKt). */
class TournamentTeamFragment : Fragment()
