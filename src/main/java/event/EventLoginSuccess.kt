/*
 * Event data class carrying a name after a successful login.
 */
package event

data class EventLoginSuccess(var name: String)
