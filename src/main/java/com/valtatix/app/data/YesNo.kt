/*
 * Three-state answer that keeps an unanswered question apart from an explicit yes or no.
 */
package com.valtatix.app.data

enum class YesNo { UNSPECIFIED, YES, NO }
