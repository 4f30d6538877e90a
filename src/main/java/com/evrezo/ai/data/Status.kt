/*
 * The three-level rating that HealthReport uses for each area it checks.
 */
package com.evrezo.ai.data

enum class Status { GREEN, AMBER, RED }
