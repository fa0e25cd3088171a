package repository

interface ConfigRepository
