package com.elrorio.ftpapplet;

/**
 * The owner a TranslucentFilter is made for; nothing in the program makes either.
 */
class ImageOwner {
}
