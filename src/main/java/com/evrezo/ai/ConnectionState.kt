/*
 * Lists the connection phases Searching, Connected, Scanning and Ready as plain enum constants.
 */
package com.evrezo.ai

enum class ConnectionState { Searching, Connected, Scanning, Ready }
