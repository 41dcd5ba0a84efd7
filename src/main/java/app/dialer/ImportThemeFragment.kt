/*
 * Lets the user set a dialpad background from a bundled theme, a gallery pick or a camera photo,
 * and previews it on a dialpad with styled numpad buttons. onCreateView builds the preview from
 * stored preferences and a saved photo, then observes the shared theme position so a bundled image
 * can be swapped in. The gallery and camera buttons first ask for permissions, and both paths end
 * in startCrop, which opens the UCrop screen. The crop result comes back through onActivityResult
 * to handleCropResult, which shows the image, reveals the host's apply button and sets
 * ThemesActivity to DialState.SELECT. The camera path needs createTempImageFile to set
 * tempImageUri before the capture starts, because the camera result is read from that Uri.
 */
package app.dialer

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.quabetec.myphoto.themedialer.R
import com.quabetec.myphoto.themedialer.actvities.ThemesActivity
import com.quabetec.myphoto.themedialer.util.DialerUtils
import com.quabetec.myphoto.themedialer.util.PreferenceHelper
import com.quabetec.myphoto.themedialer.widget.NumpadButton
import com.yalantis.ucrop.UCrop
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import base.BaseFragment
import base.PermissionCallback
import state.DialState
import viewmodel.ThemeViewModel
import viewmodel.ThemeSelectionViewModel

/**
 * Must be hosted by ThemesActivity, because handleCropResult casts the activity to that type.
 */
class ImportThemeFragment : BaseFragment() {

    /**
     * Holds the last image drawn as the preview, from a bundled theme or a crop. Since it is
     * lateinit, reading it before either assignment throws.
     */
    lateinit var bitmapTheme: Bitmap
    /**
     * File Uri of the camera output file, set by createTempImageFile. If it is still null when the
     * camera result arrives, the user sees an error toast instead of the crop screen.
     */
    private var tempImageUri: Uri? = null
    private lateinit var dialpadContainer: RelativeLayout
    private var mParam1: String? = null
    private var mParam2: String? = null
    private lateinit var tinyDb: PreferenceHelper
    /**
     * Lets onActivityResult tell the camera result apart from crop results.
     */
    private val requestCodeCamera = 1
    private lateinit var themeSelectionViewModel: ThemeSelectionViewModel
    /**
     * Digits 0 to 9 sit at the index equal to their digit, hash at 10 and star at 11.
     */
    private val numpadButtons = arrayOfNulls<NumpadButton>(12)

    /**
     * createTempFile adds a random part between the prefix and the suffix, so repeated captures
     * get distinct files. Its IOException goes to the caller, which then skips the capture.
     */
    private fun createTempImageFile(): File {
        val file = File.createTempFile(
            "temp_cam_image", ".png", requireActivity().getExternalFilesDir(null)
        )

        tempImageUri = Uri.fromFile(file)
        return file
    }

    private fun onThemeSelected(themePos: Int) {
        // themePos must be a valid index into DIALPAD_THEMES; picking a theme also sends the
        // shared ThemeSelectionViewModel back to page 0.
        bitmapTheme = BitmapFactory.decodeResource(resources, DialerUtils.DIALPAD_THEMES[themePos])
        val drawable = BitmapDrawable(resources, bitmapTheme)
        dialpadContainer.background = drawable
        themeSelectionViewModel.setCurrentPage(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle, both params stay null.
        arguments?.let {
            mParam1 = it.getString(ARG_PARAM1)
            mParam2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_import_theme, container, false)

        tinyDb = PreferenceHelper(activity)
        dialpadContainer = view.findViewById(R.id.quabetec_dialer_container)

        // Both ViewModels are scoped to the activity, so this fragment shares their state with the
        // other fragments of that activity.
        themeSelectionViewModel = ViewModelProvider(requireActivity()).get(ThemeSelectionViewModel::class.java)
        val themeViewModel = ViewModelProvider(requireActivity()).get(ThemeViewModel::class.java)

        // LiveData delivers its latest value once the view lifecycle starts, which is after this
        // method returns, so a stored theme position replaces the saved photo set further down.
        themeViewModel.getThemePosition().observe(viewLifecycleOwner, ::onThemeSelected)

        numpadButtons[0] = view.findViewById(R.id.btn_numpad_0)
        numpadButtons[1] = view.findViewById(R.id.btn_numpad_1)
        numpadButtons[2] = view.findViewById(R.id.btn_numpad_2)
        numpadButtons[3] = view.findViewById(R.id.btn_numpad_3)
        numpadButtons[4] = view.findViewById(R.id.btn_numpad_4)
        numpadButtons[5] = view.findViewById(R.id.btn_numpad_5)
        numpadButtons[6] = view.findViewById(R.id.btn_numpad_6)
        numpadButtons[7] = view.findViewById(R.id.btn_numpad_7)
        numpadButtons[8] = view.findViewById(R.id.btn_numpad_8)
        numpadButtons[9] = view.findViewById(R.id.btn_numpad_9)
        numpadButtons[10] = view.findViewById(R.id.btn_numpad_hash)
        numpadButtons[11] = view.findViewById(R.id.btn_numpad_star)

        // The !! throws NullPointerException if any of the twelve ids is missing from the layout;
        // the later loops use ?. instead.
        numpadButtons.forEach {
            it!!.setBackgroundResource(R.drawable.ic_clear)
            it!!.setShadowLayer(resources.getColor(R.color.md_black_0))
            it!!.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        }

        // Each of the three preference blocks below uses a stored choice only when this flag is
        // true and the stored value is not 100.
        val isCustomizationApplied = tinyDb.getBoolean(DialerUtils.KEY_CUSTOMIZATION_APPLIED)

        // customization
        if (tinyDb.getInt("number_color") != 100 && isCustomizationApplied) {
            // number_color is applied directly as an ARGB color int, so a stored -65536
            // (0xFFFF0000) gives red digits.
            numpadButtons.forEach {
                it?.setShadowLayer(resources.getColor(R.color.md_black_0))
                it?.setTextColor(tinyDb.getInt("number_color"))
            }
        } else {
            numpadButtons.forEach {
                it?.setShadowLayer(resources.getColor(R.color.White))
                it?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
            }
        }

        // bg_position is an index into BUTTON_SHAPES and must be within its bounds; for example, a
        // stored 2 picks BUTTON_SHAPES[2].
        if (tinyDb.getInt("bg_position") != 100 && isCustomizationApplied) {
            numpadButtons.forEach {
                it?.setBackgroundResource(DialerUtils.BUTTON_SHAPES[tinyDb.getInt("bg_position")])
            }
        } else {
            numpadButtons.forEach {
                it?.setBackgroundResource(R.drawable.bg_shape_add_clear)
            }
        }

        // font_position indexes FONT_FILES asset paths. This block has no else branch, so without
        // a stored choice the buttons keep their current typeface. A Typeface is created once for
        // each button.
        if (tinyDb.getInt("font_position") != 100 && isCustomizationApplied) {
            numpadButtons.forEach {
                it?.setTextFont(
                    Typeface.createFromAsset(
                        activity?.assets,
                        DialerUtils.FONT_FILES[tinyDb.getInt("font_position")]
                    )
                )
            }
        }

        // The saved photo is shown only when the theme-applied flag is set and the file from
        // getPhotoFile exists.
        if (tinyDb.getBoolean(DialerUtils.KEY_THEME_APPLIED) && DialerUtils.getPhotoFile(activity) != null && DialerUtils.getPhotoFile(
                activity
            )!!.exists()
        ) {
            val bitmap = BitmapFactory.decodeFile(DialerUtils.getPhotoFile(activity)!!.path)
            val drawable = BitmapDrawable(resources, bitmap)
            dialpadContainer.background = drawable
        }

        // Both handlers are method references, and the clicked view passed to them goes unused.
        view.findViewById<Button>(R.id.btn_import_gallery)
            .setOnClickListener(this::onImportGalleryClick)
        view.findViewById<Button>(R.id.btn_import_camera)
            .setOnClickListener(this::onImportCameraClick)

        return view
    }

    /**
     * It is registered as a property initializer, so registration happens when the fragment is
     * constructed, as the Activity Result API requires. Results go to onGalleryResult.
     */
    val galleryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onGalleryResult)

    /**
     * Only READ_EXTERNAL_STORAGE is requested. When it is granted, the picker opens on the
     * external images collection, and the chosen Uri goes through onGalleryResult to startCrop.
     */
    private fun onImportGalleryClick(view: View) {
        requestPermissions(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), object : PermissionCallback {
                override fun onPermissionDenied() {
                    Toast.makeText(activity, resources.getString(R.string.txt_permission_denied), Toast.LENGTH_SHORT).show()
                }

                override fun onPermissionGranted() {
                    val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    galleryLauncher.launch(galleryIntent)
                }

                override fun onPermissionPermanentlyDenied() {
                    showPermissionDialog()
                }
            }
        )
    }

    /**
     * Needs both storage and camera permissions before it builds the capture intent.
     */
    private fun onImportCameraClick(view: View) {
        requestPermissions(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ), object : PermissionCallback {
                override fun onPermissionDenied() {
                    Toast.makeText(activity, resources.getString(R.string.txt_permission_denied), Toast.LENGTH_SHORT).show()
                }

                override fun onPermissionGranted() {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // A null result means no app can handle the capture intent. In that case
                    // nothing is launched and no message is shown.
                    if (intent.resolveActivity(requireActivity().packageManager) != null) {
                        val photoFile: File? = try {
                            createTempImageFile()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            null
                        }

                        if (photoFile != null) {
                            // The camera app writes through this content Uri, while tempImageUri
                            // keeps the file Uri of the same file for startCrop to read later.
                            val photoURI = FileProvider.getUriForFile(
                                requireActivity(),
                                "com.example.myphoto.themedialer.fileprovider",
                                photoFile
                            )
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                            // Unlike the gallery launcher, this uses startActivityForResult, so
                            // the result arrives in onActivityResult under requestCodeCamera.
                            startActivityForResult(intent, requestCodeCamera)
                        }
                    }
                }

                override fun onPermissionPermanentlyDenied() {
                    showPermissionDialog()
                }
            }
        )
    }

    /**
     * Cancelled or other non-OK results are ignored without a message. A null result intent makes
     * data!! throw, which is caught and shows the same toast as a missing Uri.
     */
    private fun onGalleryResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            try {
                if (data!!.data == null) {
                    Toast.makeText(
                        activity,
                        requireActivity().resources.getString(R.string.toast_cannot_retrieve_selected_image),
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }

                startCrop(data.data!!)
            } catch (e: Exception) {
                Log.e("Gallrey Image loading", "Error while creating temp file", e)
                Toast.makeText(
                    activity,
                    requireActivity().resources.getString(R.string.toast_cannot_retrieve_selected_image),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Used after a permanent denial. OK opens the app settings through openAppSettings, and Cancel
     * only dismisses the dialog.
     */
    private fun showPermissionDialog() {
        AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
            .setTitle(R.string.attention)
            .setMessage(R.string.message_permissions)
            .setPositiveButton(R.string.ok) { dialog, which -> onPermissionDialogOk(dialog, which) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun onPermissionDialogOk(dialog: DialogInterface, which: Int) {
        openAppSettings(activity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK or the crop screen's RESULT_ERROR returns before the
        // request code is checked.
        if (resultCode != Activity.RESULT_OK && resultCode != UCrop.RESULT_ERROR) {
            Log.i("onActivityResult", "start activity result not ok")
            return
        }

        Log.i("onActivityResult", "incoming switch case")
        // A successful crop needs both REQUEST_CROP and RESULT_OK. A crop error fails this test
        // and reaches handleCropError, provided its request code is not requestCodeCamera.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Log.d("Fragment1Crop", "" + data)
            handleCropResult(data!!)
        } else if (requestCode == requestCodeCamera) {
            if (tempImageUri != null) {
                // The camera wrote into the temp file, so the crop reads from tempImageUri and the
                // returned intent goes unused.
                startCrop(tempImageUri!!)
            } else {
                Toast.makeText(activity, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT)
                    .show()
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data!!)
        }
        // super runs for every result except those turned away by the early return.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * UCrop.getError pulls the Throwable out of the intent; its message is shown in a long toast,
     * and a generic short toast is shown when there is none.
     */
    fun handleCropError(result: Intent) {
        var toast: Toast?
        val cropError = UCrop.getError(result)
        if (cropError != null) {
            Log.e("cropError", "handleCropError: ", cropError)
            toast = Toast.makeText(activity, cropError.message, Toast.LENGTH_LONG)
        } else {
            toast = Toast.makeText(activity, R.string.toast_unexpected_error, Toast.LENGTH_SHORT)
        }
        toast.show()
    }

    /**
     * The output is the file Uri built in startCrop, so its path points to the cached crop file
     * that is decoded here. Any host other than ThemesActivity makes the casts below throw
     * ClassCastException.
     */
    fun handleCropResult(result: Intent) {
        val resultUri = UCrop.getOutput(result)


        if (resultUri != null) {
            bitmapTheme = BitmapFactory.decodeFile(File(resultUri.path).path)
            val drawable = BitmapDrawable(resources, bitmapTheme)
            dialpadContainer.background = drawable
            Log.i("intent", "" + resultUri)

            ((activity as ThemesActivity).findCachedView(R.id.applyButton) as MaterialButton)
                .setVisibility(View.VISIBLE)

            (activity as ThemesActivity).setState(DialState.SELECT)
        } else {
            Toast.makeText(activity, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT)
                .show()
        }
    }

    fun startCrop(uri: Uri) {
        // Every crop writes to this one cache file name, so each crop replaces the previous one.
        val destinationFileName = "sample_crop" + ".png"

        val options:  UCrop.Options = UCrop.Options()
        options.setToolbarColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
        options.setStatusBarColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark))
        options.setToolbarTitle(resources.getString(R.string.quabetec_dialer_cut_out))

        val uCrop: UCrop =
            UCrop.of(uri, Uri.fromFile(File(requireActivity().cacheDir, destinationFileName)))

        uCrop.withOptions(options)
        // The 3:4 ratio is fixed, so the user cannot pick another aspect.
        uCrop.withAspectRatio(3f, 4f)
        // Passing this fragment sends the result to its own onActivityResult under
        // UCrop.REQUEST_CROP.
        uCrop.start(requireActivity(), this, UCrop.REQUEST_CROP)
    }

    /**
     * Writes the bitmap as PNG to photo_dialer.png in the app's external Pictures directory,
     * replacing any earlier file. The !! throws when there is no activity or getExternalFilesDir
     * returns null.
     */
    fun saveBitmapToFile(bitmap: Bitmap?): Boolean? {
        // Get the app-specific pictures directory on external storage.
        val path = activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!

        // Check if the directory exists, and create it if it doesn't
        if (!path.exists()) {
            path.mkdirs()
        }

        // Create a file to save the image
        val file = File(path.absolutePath + File.separator + "photo_dialer.png")

        // Try to save the bitmap to the file
        return try {
            // use closes the stream even if compress or flush throws.
            FileOutputStream(file).use { out ->
                bitmap?.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
            }
            // Returns false only when opening, writing or closing the stream throws IOException.
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    companion object {
        /**
         * Bundle keys that onCreate reads into mParam1 and mParam2.
         */
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
    }
}
