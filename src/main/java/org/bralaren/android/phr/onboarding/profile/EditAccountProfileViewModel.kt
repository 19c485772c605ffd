/*
 * Holds the edit-profile form state (given name, family name, date of birth, gender) and fills it
 * from text watchers, a date picker dialog and a gender list click listener. Every input becomes a
 * PiiUpdate that goes through applyChanges. applyChanges stores only values that differ from the
 * current ones and posts those updates to attributeChanges for the screen to observe. In EDIT
 * mode, start loads the current user and sends its stored fields through the same path, so they
 * appear on screen. buildResult validates the stored state and returns either a Failure with
 * attribute/error pairs or a Success with ProfileInfo, which updateUserProfile copies onto the
 * current user.
 */
package org.bralaren.android.phr.onboarding.profile

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.User.GenderSelection
import org.bralaren.android.phr.domain.user.GetCurrentUserUseCase
import org.bralaren.android.phr.domain.user.GetProfileImageUseCase
import org.bralaren.android.phr.domain.user.SaveProfileImageUseCase
import org.bralaren.android.phr.domain.user.UpdateUserUseCase

class EditAccountProfileViewModel(
    private val getCurrentUserUseCase: GetCurrentUserUseCase,
    private val updateUserUseCase: UpdateUserUseCase,
    private val saveUserProfileImageUseCase: SaveProfileImageUseCase,
    private val getUserProfileImageUseCase: GetProfileImageUseCase,
): ViewModel() {
    companion object {
        /**
         * One shared formatter with a fixed month/day/year pattern serves both the display strings
         * and the 01/01/1910 lower bound in validate.
         */
        @SuppressLint("SimpleDateFormat")
        val dobFormatter = SimpleDateFormat("MM/dd/yyyy")
    }

    /**
     * Stays null until a date is picked or loaded from the user; validate reports Missing while it
     * is null.
     */
    private var dob: Date? = null

    private var gender: GenderSelection? = null

    private val dobListener = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(datePicker: DatePicker?, year: Int, month: Int, day: Int) {
            val cal = Calendar.getInstance(Locale.getDefault())
            // Calls Calendar.set(year, month, day, hourOfDay, minute, second), so hours, minutes
            // and seconds become zero. The month arrives zero-based from the picker, as Calendar
            // expects.
            cal[year, month, day, 0, 0] = 0
            val dob = cal.time
            val formattedDate =  dobFormatter.format(dob)
            publishChange(PiiUpdate(EditProfileAttribute.Dob, dob, formattedDate))
        }

    }

    /**
     * Parallel to genderSelections: index i here is the label for genderSelections[i], and the
     * adapter's list positions follow this order, so both lists must be reordered together.
     */
    private val genderLabelIds = listOf(
        GenderSelection.female.getLabelResource(),
        GenderSelection.male.getLabelResource(),
        GenderSelection.nonBinary.getLabelResource(),
        GenderSelection.declined.getLabelResource()
    )


    private val genderSelections = listOf(
        GenderSelection.female,
        GenderSelection.male,
        GenderSelection.nonBinary,
        GenderSelection.declined
    )

    private var givenName: String = ""
    private val givenNameWatcher: TextWatcher = object: TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // unused
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // unused
        }

        override fun afterTextChanged(s: Editable?) {
            // A null Editable becomes the empty string, which validate later treats as a missing
            // name.
            val text = s?.toString()?.let { it } ?: ""
            val change = PiiUpdate(EditProfileAttribute.GivenName, text, text)
            publishChange(change)
        }
    }

    private var familyName: String = ""

    private val familyNameWatcher: TextWatcher = object: TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // unused
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // unused
        }

        override fun afterTextChanged(s: Editable?) {
            val text = s?.toString()?.let { it } ?: ""
            val change = PiiUpdate(EditProfileAttribute.FamilyName, text, text)
            publishChange(change)
        }
    }

    fun createGenderAdapter(context: Context, layoutId: Int): ArrayAdapter<String> {
        // Labels are resolved in genderLabelIds order, so a clicked list position is also an index
        // into genderSelections.
        val labels = genderLabelIds.map { context.resources.getString(it) }
        return ArrayAdapter(context, layoutId, labels)
    }

    fun getFamilyNameWatcher() : TextWatcher {
        return familyNameWatcher
    }

    private val itemClickListener = object: AdapterView.OnItemClickListener {
        override fun onItemClick(adapterView: AdapterView<*>?, view: View, position: Int, id: Long) {
            selectGender(position, view)
        }
    }

    fun getItemClickListener() : AdapterView.OnItemClickListener {
        return itemClickListener
    }

    fun getGivenNameWatcher() : TextWatcher {
        return givenNameWatcher
    }


    /**
     * Each posted set holds only the updates that changed stored state. Because postValue is used,
     * several posts made before the main thread runs deliver only the last set.
     */
    val attributeChanges: MutableLiveData<Set<PiiUpdate>> = MutableLiveData()

    /**
     * Selects a gender in the available genders by the position clicked.
     *
     * @param position Newly selected gender position
     * @param view Gender listview view
     */
    private fun selectGender(position: Int, view: View) {
        // getOrNull covers positions beyond the four known entries.
        val newGender = genderSelections.getOrNull(position)
        if (newGender != null) {
            // The same position indexes the label list because the two lists are parallel.
            val newLabelId = genderLabelIds[position]
            val genderLabel = view.context.getString(newLabelId)
            val genderUpdate = PiiUpdate(EditProfileAttribute.Gender, newGender, genderLabel)
            publishChange(genderUpdate)

        } else {
            // An unknown position clears the stored gender but posts no update, so the displayed
            // label is not changed here.
            gender = null
        }
    }

    private fun publishChange(changes: PiiUpdate) {
        applyChanges(setOf(changes))
    }

    /**
     * Compares each update's value with the stored field and skips equal ones, so observers see
     * only real changes. For example, if givenName is already "Ann", an update with "Ann" is
     * dropped and nothing is posted.
     */
    private fun applyChanges(changes: Set<PiiUpdate>) {
        val applied = mutableSetOf<PiiUpdate>()
        changes.forEach {
            val type = it.attribute
            val data = it.value

            when (type) {
                // Profile pictures are never compared or stored, so such an update always lands in
                // the applied set.
                EditProfileAttribute.ProfilePicture -> {
                    // not stored in the view model
                }
                EditProfileAttribute.GivenName -> {
                    if (data == givenName) {
                        return@forEach
                    } else {
                        // The cast expects that the update for this attribute was built with a
                        // String value.
                        this.givenName = data as String
                    }
                }
                EditProfileAttribute.FamilyName -> {
                    if (data == familyName) {
                        return@forEach
                    } else {
                        this.familyName = data as String
                    }
                }
                EditProfileAttribute.Dob -> {
                    if (data == dob) {
                        return@forEach
                    } else {
                        this.dob = data as Date
                    }
                }
                EditProfileAttribute.Gender -> {
                    if (data == gender) {
                        return@forEach
                    } else {
                        this.gender = data as GenderSelection
                    }
                }
            }
            applied.add(it)

        }

        // An empty result is not posted, which leaves the last observed value in place.
        if (applied.isNotEmpty()) {
            attributeChanges.postValue(applied)
        }
    }

    fun buildResult() : ProfileResult {
        val errors = validate()
        // no errors means valid
        if (errors.isNotEmpty()) {
            return ProfileResult.Failure(errors)
        }

        // validate adds Missing whenever dob or gender is null, so both are set here and the
        // non-null assertions hold.
        return ProfileResult.Success(ProfileInfo(givenName, familyName, dob!!, gender!!))
    }


    suspend fun getUserProfileImage(): Bitmap? {
        // Switches to Dispatchers.IO and yields null when there is no current user or no stored
        // image.
        return withContext(Dispatchers.IO) {
            val user = getCurrentUserUseCase.getCurrentUser()
            user?.let {
                getUserProfileImageUseCase.getProfileImage(user.identifier)
            }
        }
    }

    /**
     * Validates user data
     *
     */
    private fun validate() : Set<Pair<EditProfileAttribute, EditProfileError>> {
        val errors = hashSetOf<Pair<EditProfileAttribute, EditProfileError>>()
        if (givenName.isBlank()) {
            errors.add(Pair(EditProfileAttribute.GivenName, EditProfileError.Missing))
        }

        if (familyName.isBlank()) {
            errors.add(Pair(EditProfileAttribute.FamilyName, EditProfileError.Missing))
        }

        // A date after the current moment, or before 01/01/1910, is Invalid. For example, a birth
        // date of 12/31/1909 fails, while 01/01/1910 passes.
        val dobError = dob.let {
            if (it == null) {
                EditProfileError.Missing
            } else if(it > Date() || it < dobFormatter.parse("01/01/1910")) {
                EditProfileError.Invalid
            } else {
                null
            }
        }

        if (dobError != null) {
            errors.add(Pair(EditProfileAttribute.Dob, dobError))
        }


        if (gender == null) {
            errors.add(Pair(EditProfileAttribute.Gender, EditProfileError.Missing))
        }

        return errors

    }

    suspend fun prepopulateWithUser(user: User, context: Context) {
        // All present fields are gathered into one set, so applyChanges runs once and posts at
        // most one set. Null user fields are skipped and keep their current values.
        val changes = hashSetOf<PiiUpdate>()
        user.givenName?.let {
            changes.add(PiiUpdate(EditProfileAttribute.GivenName, it, it))
        }

        user.familyName?.let {
            changes.add(PiiUpdate(EditProfileAttribute.FamilyName, it, it))
        }

        user.dateOfBirth?.let {
            val formattedDob = dobFormatter.format(it)
            changes.add(PiiUpdate(EditProfileAttribute.Dob, it, formattedDob))
        }

        user.gender?.let {
            // The gender's position in genderSelections picks its label from the parallel label
            // list.
            val genderIndex = genderSelections.indexOf(it)
            val genderLabelId = genderLabelIds[genderIndex]
            val genderLabel = context.getString(genderLabelId)
            changes.add(PiiUpdate(EditProfileAttribute.Gender, it, genderLabel))
        }
        // Runs in the caller's coroutine context, without the IO switch used by
        // getUserProfileImage.
        val profileImage = getUserProfileImageUseCase.getProfileImage(user.identifier)
        profileImage?.let {
            // A picture update carries an empty display string, since only its bitmap value is
            // meant to be used.
            changes.add(PiiUpdate(EditProfileAttribute.ProfilePicture, it, ""))
        }

        applyChanges(changes)
    }

    suspend fun saveUserProfileImage(uri: Uri, context: Context) {
        withContext(Dispatchers.IO) {
            val user = getCurrentUserUseCase.getCurrentUser()
            user?.let {
                // Does nothing when there is no current user.
                saveUserProfileImageUseCase.saveProfileImage(it.identifier, uri, context)
            }
        }
    }

    fun showDatePicker(context: Context) {
        // Opens the picker on the stored date when there is one; otherwise it opens on 1980-01-01,
        // where month 0 is January.
        val (year, month, day) = dob?.let {
            val cal = Calendar.getInstance()
            cal.time = it
            Triple(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
        } ?: Triple(1980, 0, 1)

        val dialog = DatePickerDialog(context, dobListener, year, month, day)
        dialog.show()

    }

    fun start(mode: EditAccountProfileMode, context: Context) {
        // Only EDIT mode preloads the user; other modes start with empty fields. The launched
        // coroutine belongs to viewModelScope and is cancelled when the ViewModel is cleared.
        if (mode == EditAccountProfileMode.EDIT) {
            viewModelScope.launch {
                val user = getCurrentUserUseCase.getCurrentUser()
                user?.let {
                    prepopulateWithUser(it, context)
                }
            }
        }
    }

    /**
     * Returns without any update when no user exists.
     */
    suspend fun updateUserProfile(info: ProfileInfo) {
        val existingUser = getCurrentUserUseCase.getCurrentUser()
        if (existingUser == null) {
            val err = Exception("Must have user created")
            return
        }

        // copy replaces only the four form fields and keeps every other field of the stored user.
        val updatedUser = existingUser.copy(
            givenName = info.givenName,
            familyName = info.familyName,
            dateOfBirth = info.dob,
            gender = info.gender
        )

        updateUserUseCase.updateUser(updatedUser)
    }
}
