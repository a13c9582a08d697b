package com.elrorio.ftpapplet;

class UnusedStub {
}// UnusedStub
