package webmessage

/** What delivers a page's messages; its members come from its implementers' other types. */
interface MessageSource
