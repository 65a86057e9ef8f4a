/*
 * Holds four scanner options (flash button, album button, barcode recognition, QR recognition),
 * each defaulting to true, and makes them Parcelable so they can travel as an Intent extra. Each
 * flag is stored as a single byte, 1 or 0.
 */
package com.ixmeto.scanlib

import android.os.Parcel
import android.os.Parcelable

data class ScanConfig @JvmOverloads constructor(
    val showFlashLight: Boolean =true,
    val showPhotoAlbum: Boolean =true,
    val identifyBarcode: Boolean =true,
    val identifyQrCode: Boolean =true,
):Parcelable{
    /**
     * Reads the four bytes back in the same order writeToParcel wrote them, and any nonzero byte
     * becomes true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (showFlashLight) 1 else 0)
        parcel.writeByte(if (showPhotoAlbum) 1 else 0)
        parcel.writeByte(if (identifyBarcode) 1 else 0)
        parcel.writeByte(if (identifyQrCode) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ScanConfig> {
        override fun createFromParcel(parcel: Parcel): ScanConfig {
            return ScanConfig(parcel)
        }

        override fun newArray(size: Int): Array<ScanConfig?> {
            return arrayOfNulls(size)
        }
    }
}
