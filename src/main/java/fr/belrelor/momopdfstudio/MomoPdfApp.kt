package fr.belrelor.momopdfstudio

import android.app.Application

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader

/**
 * Application -> initialiser PDFBox Android une fois pour toutes.
 */
class MomoPdfApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Runs before any activity starts, so PDFBox is ready everywhere.
        PDFBoxResourceLoader.init(applicationContext)
    }
}
