/*
 * Firmware replies and file commands arrive as buffer strings; onTransFile carries a file name, a
 * network flag and the raw bytes.
 */
package com.rennotec.hardsport.ProductNeed.Jinterface;

/**
 * Replies of the band during file and firmware transfers, handed to the writer of the next packet.
 */
public interface IDataReceiveCallBack {

    void onTransFirmFile(String bufferData);

    void onTransFile(String fileName, boolean netFile, byte[] fileData);

    void onReceiveFileCommand(String bufferData);
}
