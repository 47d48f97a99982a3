package event

/** An event shown to the boxing screens. */
class EventInfo
