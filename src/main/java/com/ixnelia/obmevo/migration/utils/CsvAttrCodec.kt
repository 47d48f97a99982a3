/*
 * Encodes a string map as one line of key,value CSV rows joined by ':' and parses such a line back
 * into ContentValues. encodeAttributes builds each row with joinCsvRow, which quotes any field
 * holding ',' or ':'. parseAttributes splits on unquoted ':' and passes each item to splitCsvLine,
 * which unquotes fields through addCsvField.
 */
package com.ixnelia.obmevo.migration.utils

import android.content.ContentValues

object CsvAttrCodec {

    /* |attr_name,attr_value_u_head:...:attr_name,attr_value_u_tail| */
    fun encodeAttributes(attrMap: Map<String, String>): String {
        // Each row gets a trailing ':', and trimEnd removes the last one. Quoting keeps a value
        // from ending in ':'. An empty map gives an empty string.
        return StringBuilder().run {
            attrMap.entries.forEach {
                append(joinCsvRow(it.key, it.value))
                append(":")
            }
            toString()
        }.trimEnd(':')
    }

    /* |attr_name,attr_value_u_head:...:attr_name,attr_value_u_tail| */
    fun parseAttributes(attrs: String): ContentValues? {
        // Blank input gives null rather than empty ContentValues.
        attrs.takeUnless { it.isBlank() } ?: return null
        // Only a ':' outside a quoted field separates items; joinCsvRow quotes a value that holds one.
        val items = attrs.split(Regex(":(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)"))
        return ContentValues(items.size).also { values ->
            items.forEach {
                // The first field is the key and the second the value; any further fields are
                // ignored. Example: b,"x:y" gives key b and value x:y.
                val single = splitCsvLine(it)
                values.put(single[0], single[1])
            }
        }
    }

    /**
     * from marks where the current field starts, and quoted is set while inside a field that
     * opened with a quote. Example: a,"x,y" gives a and x,y; a, gives a and an empty string.
     */
    fun splitCsvLine(line: String): Array<String> {
        val items: MutableList<String> = ArrayList()
        val len: Int = line.length
        var from = 0 //下一个字符段开始
        var quoted = false

        var i = 0 // 下一个待读的字符
        while (i < len) {
            val char = line[i]
            if (char == ',') {
                if (!quoted) {
                    addCsvField(items, line, from, i, quoted)
                    from = i + 1
                }
            } else if (char == '"') {
                if (quoted) {
                    val next = i + 1
                    if (next < len && line[next] == '"') {
                        // Doubled quote inside a quoted field; skip its second half.
                        i = next
                    } else if (next == len || line[next] == ',') {
                        // from skips the closing quote and the comma after it, so it reaches len +
                        // 1 when the quote ends the line.
                        addCsvField(items, line, from, i, quoted)
                        from = i + 2
                        i = next
                        quoted = false
                    }
                } else if (from == i) {  // 起始一个字符就是引号
                    from++
                    quoted = true
                }
            }
            i++
        }
        // When from > len, the last field was already added at its closing quote. An empty line
        // gives an empty array.
        if (len > 0 && from <= len) {  // 最后一项处理, error-case maybe, if(from>len)
            addCsvField(items, line, from, len, quoted)
        }
        return items.toTypedArray()
    }

    /**
     * A null becomes an empty field. A field is quoted when it holds ',', ':', '"', "\r\n" or a
     * leading or trailing space. Example: (k, a"b) gives k,"a""b".
     */
    fun joinCsvRow(vararg values: Any?): String {
        return StringBuilder().also { row ->
            val last = values.size - 1
            for (i in values.indices) {
                values[i]?.toString()?.also { value ->
                    // ':' separates the items of encodeAttributes, so it is quoted like ','
                    var special = maxOf(value.indexOf(','), value.indexOf(':'))
                    if (special == -1) {
                        special = value.indexOf('\"')
                        if (special == -1) {
                            if (value.startsWith(" ") || value.endsWith(" ")) {
                                special = 1
                            } else {
                                special = value.indexOf("\r\n")
                            }
                        }
                    }
                    if (special != -1) {
                        row.append('\"')
                    }
                    row.append(value.replace("\"", "\"\""))
                    if (special != -1) {
                        row.append('\"')
                    }
                    if (i != last) {
                        row.append(',')
                    }
                } ?: run {
                    //null value, just blank it
                    if (i != last) {
                        row.append(',')
                    }
                }
            }
        }.toString()
    }

    fun addCsvField(
        row: MutableList<String>,
        line: String,
        startIndex: Int,
        endIndex: Int,
        inQuoted: Boolean
    ) {
        // Only quoted fields collapse doubled quotes.
        val field: String = line.substring(startIndex, endIndex)
        if (inQuoted) {
            row.add(field.replace("\"\"", "\""))
        } else {
            row.add(field)
        }
    }
}
