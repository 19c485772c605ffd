/*
 * Exercises onboarding's data layer without screens. onboard() performs the passcode screen's
 * steps in order, and each test then inspects the repositories through the application. fresh()
 * resets the repository and installs a clock before building the factory, because onboarding
 * checks that the clock is synchronized. The tests cover the user and data groups that onboarding
 * creates, a profile update that may change the name and gender but not the primary flag, and
 * resetData() clearing the user, the screen lock and the read groups.
 */
package org.bralaren.android.phr.onboarding

import android.app.Activity
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.common.time.provider.TimeProvider
import org.bralaren.android.phr.MainActivityViewModel
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserConsistencyException
import org.bralaren.android.phr.domain.user.UpdateUserUseCase
import org.bralaren.android.phr.onboarding.profile.ProfileInfo
import org.bralaren.android.phr.screenlock.usecase.ScreenLockCreator
import org.bralaren.android.phr.util.getVmFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

/**
 * Onboarding's data, the profile read and updated and sign out, through the view
 * models and use cases as the app's factory builds them.
 */
@RunWith(RobolectricTestRunner::class)
class OnboardingDataTest {
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    private lateinit var factory: org.bralaren.android.phr.AppViewModelFactory

    @Before
    fun fresh() {
        TestBackend.server
        TestBackend.startHost()
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        // Onboarding runs once the clock is synchronized (OnboardingViewModel's availability check).
        SynchronizedTime.setTimeProvider(object : TimeProvider { override fun now() = Date() })
        factory = Robolectric.buildActivity(Activity::class.java).setup().get().getVmFactory()
    }

    /** What the passcode screen does once the passcode is set (CreateScreenLockFragment). */
    private fun onboard(): User {
        val onboarding = factory.create(OnboardingViewModel::class.java)
        return TestBackend.runOffMain {
            // The screen lock, user and three data groups are created in the order the passcode
            // screen runs them, all off the main thread.
            ScreenLockCreator(app.screenLockRepository).createScreenLock("135792".toCharArray())
            onboarding.createUser(ProfileInfo("Ada", "Lovelace", Date(0), User.GenderSelection.female))
            onboarding.createRootReadDataGroup()
            onboarding.createWriteDataGroup()
            onboarding.createReadGroupForCurrentUser()
            // !! fails the test if createUser left no current user.
            onboarding.getCurrentUser()!!
        }
    }

    @Test
    fun onboardingCreatesThePrimaryUserAndTheirDataGroups() {
        val user = onboard()

        assertEquals("Ada", user.givenName)
        assertTrue(user.isPrimary && user.isCurrent)
        TestBackend.runOffMain {
            val manager = app.dataGroupManager
            // The user's read group is looked up by the identifier the manager holds for that
            // user, and must point back to the same user.
            val readGroup = app.dataGroupRepository.getReadDataGroupById(manager.getReadDataGroupIdentifier(user.identifier))
            assertEquals(user.identifier, readGroup?.userId)
            // Their results are unused; each call only has to return without throwing.
            manager.getWriteDataGroupIdentifier()
            manager.getRootReadDataGroupPrivateKeysetHandle()
            manager.getReadDataGroupPrivateKeysetHandle(user.identifier)
        }
    }

    @Test
    fun theProfileIsUpdatedButItsPrimaryFlagIsNot() {
        val user = onboard()
        val update = UpdateUserUseCase(app.userRepository)

        // Changes only the given name and gender and keeps the primary flag, so the update is
        // accepted.
        TestBackend.runOffMain { update.updateUser(user.copy(givenName = "Grace", gender = User.GenderSelection.nonBinary)) }
        val read = TestBackend.runOffMain { app.userRepository.getUser(user.identifier) }
        assertEquals("Grace", read?.givenName)
        assertEquals(User.GenderSelection.nonBinary, read?.gender)

        // runCatching captures whatever is thrown. A missing exception (null) or any other type
        // fails the is-check.
        val refused = runCatching { TestBackend.runOffMain { update.updateUser(user.copy(isPrimary = false)) } }.exceptionOrNull()
        assertTrue(refused is UserConsistencyException.PrimaryUserException)
    }

    @Test
    fun signOutWipesAllData() {
        val user = onboard()
        val main = factory.create(MainActivityViewModel::class.java)

        // The checks run in a separate block that starts only after resetData has returned.
        TestBackend.runOffMain { main.resetData() }

        TestBackend.runOffMain {
            assertEquals(null, app.userRepository.getUser(user.identifier))
            assertEquals(false, main.isScreenLocked())
            // emptyList<Any>() equals any empty list, so this requires that no read group remains.
            assertEquals(emptyList<Any>(), app.dataGroupRepository.getAllReadDataGroups())
        }
    }
}
