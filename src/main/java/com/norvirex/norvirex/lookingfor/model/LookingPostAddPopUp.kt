package com.norvirex.norvirex.lookingfor.model

/** The looking-for post that the user just added: its type, which the looking-for list then shows. */
class LookingPostAddPopUp(val typeId: String?)
