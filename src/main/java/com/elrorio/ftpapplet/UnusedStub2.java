package com.elrorio.ftpapplet;

class UnusedStub2 {
}// UnusedStub2
