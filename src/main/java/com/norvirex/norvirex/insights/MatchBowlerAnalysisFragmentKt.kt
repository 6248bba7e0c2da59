package com.norvirex.norvirex.insights

/** One team's page of the bowler analysis card: its bowlers with their figures. */
class MatchBowlerAnalysisFragmentKt : MatchBatsmanAnalysisFragmentKt()
