package org.bralaren.android.phr.data.screenlock

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * PHR screen lock data entity for Room (DB) persistence.
 *
 * @param identifier primary key of the record
 * @param testData test data; NOT salt
 * @param encryptedTestData encrypted [testData]
 * @param testDataIV IV for decryption of [encryptedTestData]
 * @param tinkEncryptedKeysetHandleForPasscode encrypted Tink keyset handle, for unlocking by passcode
 * @param tinkKeysetHandleIVForPasscode IV for decryption of [tinkEncryptedKeysetHandleForPasscode]
 * @param tinkEncryptedKeysetHandleForBiometric encrypted Tink keyset handle, for unlocking by biometric
 * @param tinkKeysetHandleIVForBiometric IV for decryption of [tinkEncryptedKeysetHandleForBiometric]
 * @param tinkEncryptedTestData Tink-encrypted [testData]
 */
@Entity(
    tableName = "screen_lock_table"
)
/**
 * The passcode keyset handle and its IV are required, while the biometric pair is nullable, so a
 * row can hold passcode unlock alone. As a data class with ByteArray fields, the generated equals
 * and hashCode compare arrays by reference, not by content.
 */
data class ScreenLock(

    @ColumnInfo("identifier")
    @PrimaryKey
    val identifier: String,
    @ColumnInfo("salt")
    val salt: ByteArray,
    @ColumnInfo("test_data")
    val testData: ByteArray,
    @ColumnInfo("encrypted_test_data")
    val encryptedTestData: ByteArray,
    @ColumnInfo("test_data_iv")
    val testDataIV: ByteArray,

    @ColumnInfo(name = "tink_encrypted_keyset_handle_for_passcode")
    val tinkEncryptedKeysetHandleForPasscode: ByteArray,
    @ColumnInfo(name = "tink_keyset_handle_iv_for_passcode")
    val tinkKeysetHandleIVForPasscode: ByteArray,

    @ColumnInfo(name = "tink_encrypted_keyset_handle_for_biometric")
    val tinkEncryptedKeysetHandleForBiometric: ByteArray?,
    @ColumnInfo(name = "tink_keyset_handle_iv_for_biometric")
    val tinkKeysetHandleIVForBiometric: ByteArray?,

    @ColumnInfo(name = "tink_encrypted_test_data")
    val tinkEncryptedTestData: ByteArray,
) {
}
