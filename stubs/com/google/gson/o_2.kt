// Stand-in for an obfuscated gson class that no registry serves under this name: gson's
// exception for a type that it can't handle, which is JsonIOException.
package com.google.gson

typealias o_2 = JsonIOException
