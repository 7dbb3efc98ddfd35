/*
 * Event data class carrying a name when information changes.
 */
package event

data class EventInfoChanged(var name: String)
