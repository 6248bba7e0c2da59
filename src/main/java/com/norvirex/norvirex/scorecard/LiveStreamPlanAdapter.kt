package com.norvirex.norvirex.scorecard

/** The plan list of the live streaming and score ticker landings is one adapter. */
typealias LiveStreamPlanAdapter = com.norvirex.norvirex.premium.LiveStreamPlanAdapterV1
