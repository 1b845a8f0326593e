/*
 * Keeps a name plus a map of arguments. putArg drops entries with a null or empty name or a null
 * value, and getArg returns null for such names. Example: name "pay" with arg id=1 prints
 * pay:{id="1";}.
 */
package com.sytevo.lantian.sdk

class NamedArgs(private val source: Any, var name: String) {
    private val args = HashMap<String, Any>()

    fun getArg(argName: String?): Any? {
        var arg: Any? = null

        if (argName != null && !argName.isEmpty()) {
            arg = args[argName]
        }

        return arg
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(name)
        sb.append(":{")
        val entries = args.entries

        // Entries come out in HashMap order, not insertion order.
        for (entry in entries) {
            val argName = entry.key
            val argValue = entry.value

            sb.append(argName)
            sb.append("=\"").append(argValue).append("\";")
        }

        sb.append("}")
        return sb.toString()
    }

    fun putArg(argName: String?, argValue: Any?) {
        if (argName == null || argName.isEmpty()) {
            return
        }

        if (argValue == null) {
            return
        }

        args[argName] = argValue
    }
}
