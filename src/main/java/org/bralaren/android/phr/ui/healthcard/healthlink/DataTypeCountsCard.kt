/*
 * Shows thirteen rows, one per health data type, each with an icon, label and record count, inside
 * a card inflated from its own layout. Callers pass a map of counts to setDataTypeCounts. That
 * method skips work when the map is unchanged and otherwise binds each row through bindRow,
 * treating a type missing from the map as zero. Rows are looked up once at construction, so the
 * layout must contain all thirteen row ids.
 */
package org.bralaren.android.phr.ui.healthcard.healthlink

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.bralaren.android.phr.R

class DataTypeCountsCard : LinearLayout {

    /**
     * This is the only constructor, so the card always receives an attribute set, as when inflated
     * from XML. The property initializers below run after this super call, in declaration order.
     */
    constructor(context: Context?, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * With attachToRoot true, inflate adds the layout's views to this card and returns the card
     * itself, so cardLayout is this view. It must be declared before the rows, which are searched
     * within it.
     */
    private val cardLayout : LinearLayout =  LayoutInflater.from(context).inflate(R.layout.data_type_counts_card, this, true) as LinearLayout
    private val row1 = cardLayout.findViewById<LinearLayout>(R.id.data_type_row_1)
    private val row2 = cardLayout.findViewById<LinearLayout>(R.id.data_type_row_2)
    private val row3 = cardLayout.findViewById<LinearLayout>(R.id.data_type_row_3)
    private val row4 = cardLayout.findViewById<LinearLayout>(R.id.data_type_row_4)
    private val row5 = cardLayout.findViewById<LinearLayout>(R.id.data_type_row_5)
    private val row6 = cardLayout.findViewById<LinearLayout>(R.id.data_type_row_6)
    private val row7 = cardLayout.findViewById<LinearLayout>(R.id.data_type_row_7)
    private val row8 = cardLayout.findViewById<LinearLayout>(R.id.data_type_row_8)
    private val row9 = cardLayout.findViewById<LinearLayout>(R.id.data_type_row_9)
    private val row10 = cardLayout.findViewById<LinearLayout>(R.id.data_type_row_10)
    private val row11 = cardLayout.findViewById<LinearLayout>(R.id.data_type_row_11)
    private val row12 = cardLayout.findViewById<LinearLayout>(R.id.data_type_row_12)
    private val row13 = cardLayout.findViewById<LinearLayout>(R.id.data_type_row_13)

    /**
     * Each row must contain label, image, count and border views. The fill branch sets only those
     * four and leaves the row's visibility as it was. For example, a labelled row with count 0 and
     * hideIfEmpty false shows 0, while with hideIfEmpty true it is hidden.
     */
    private fun bindRow(row: View, icon: Int, count: Int, stringResId: Int, hideIfEmpty: Boolean, showBorder: Boolean = false) {
        // The "other" row and empty rows are not filled in, only shown or hidden by their count
        if (stringResId == R.string.other || (count == 0 && hideIfEmpty)) {
            if (count == 0) {
                row.visibility = View.GONE
            }
            else {
                // For the other row this means any nonzero count, and it is shown without its
                // label, icon or count being set.
                row.visibility = View.VISIBLE
            }
        }
        else {
            row.findViewById<TextView>(R.id.data_type_label).setText(stringResId)
            row.findViewById<ImageView>(R.id.data_type_image).setImageResource(icon)
            row.findViewById<TextView>(R.id.data_type_count).setText(count.toString())
            row.findViewById<View>(R.id.data_type_border).visibility = if(showBorder) View.VISIBLE else View.GONE
        }
    }

    private var dataTypeMap: Map<DataType,  Int> = emptyMap()
    fun setDataTypeCounts(newDataTypeMap: Map<DataType,  Int>, hideIfEmpty: Boolean) {
        // Map equality compares entries, so a new map with the same counts returns here without
        // touching any row. The stored map starts empty, so an empty first call binds nothing.
        if (newDataTypeMap.equals(dataTypeMap)) return
        dataTypeMap = newDataTypeMap

        with(newDataTypeMap) {
            // The rows are bound independently, so this order does not change the result. The
            // immunization row is the only one with its border shown.
            bindRow(row12, R.drawable.immunization, this[DataType.IMMUNIZATION] ?: 0, R.string.immunizations, hideIfEmpty, true)
            bindRow(row1, R.drawable.body_scan_light, this[DataType.BODY_MEASUREMENT] ?: 0, R.string.body_measurements, hideIfEmpty)
            bindRow(row9, R.drawable.star_of_life, this[DataType.CODED_VALUE] ?: 0, R.string.coded_value, hideIfEmpty)
            bindRow(row2, R.drawable.cholesterol_light, this[DataType.LAB_RESULT] ?: 0, R.string.lab_result, hideIfEmpty)
            bindRow(row3, R.drawable.recent_actors, this[DataType.SOCIAL_HISTORY] ?: 0, R.string.social_history, hideIfEmpty)
            bindRow(row10, R.drawable.stethoscope_fill, this[DataType.VITAL_SIGN] ?: 0, R.string.vital_sign, hideIfEmpty)
            bindRow(row4, R.drawable.clinical_notes_fill, this[DataType.CLINICAL_NOTE] ?: 0, R.string.clinical_note, hideIfEmpty)
            bindRow(row5, R.drawable.medication_alt, this[DataType.MEDICATION_ORDER_OR_STATEMENT] ?: 0, R.string.medications, hideIfEmpty)
            bindRow(row6, R.drawable.medical_devices_fill, this[DataType.MEDICAL_DEVICE] ?: 0, R.string.medical_device, hideIfEmpty)
            bindRow(row8, R.drawable.clinical_info_fill, this[DataType.RESOLVED_PROBLEM] ?: 0, R.string.resolved_problems, hideIfEmpty)
            bindRow(row7, R.drawable.problem_or_health_concern, this[DataType.PROBLEM_OR_HEALTH_CONCERN] ?: 0, R.string.problems_o_health_concerns, hideIfEmpty)
            bindRow(row11, R.drawable.contact, this[DataType.INSURANCE] ?: 0, R.string.insurance, hideIfEmpty)
            bindRow(row13, R.drawable.other, this[DataType.OTHER] ?: 0, R.string.other, hideIfEmpty)
        }
    }
}
